/*
 * A Cocos2d-x GL surface view subclass that adds nothing beyond the context constructor.
 */
package com.veldavia.gcld.tha;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {

	public LuaGLSurfaceView(Context context) {
		super(context);
	}
}

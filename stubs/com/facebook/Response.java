package com.facebook;

import com.facebook.model.GraphUser;

/**
 * Stand-in for the Facebook SDK's Graph response.
 */
public class Response {
	private final GraphUser graphObject;

	Response(GraphUser graphObject) {
		this.graphObject = graphObject;
	}

	public GraphUser getGraphObject() {
		return graphObject;
	}
}

package com.dornetor.sdk.pgbase.data;

/**
 * The Google+ user's profile.
 */
public class GoogleProfileVO
{
}

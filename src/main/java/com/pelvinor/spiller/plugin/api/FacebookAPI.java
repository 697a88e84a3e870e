package com.pelvinor.spiller.plugin.api;

/**
 * Declares no fields or methods.
 */
public class FacebookAPI
{
}

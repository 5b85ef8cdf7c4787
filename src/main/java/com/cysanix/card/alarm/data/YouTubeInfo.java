/*
 * Declares no fields; the fixed serialVersionUID keeps serialized instances compatible across
 * builds.
 */
package com.cysanix.card.alarm.data;

import java.io.Serializable;

/**
 * One entry of a YouTubeInfoSet.
 */
public class YouTubeInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
}

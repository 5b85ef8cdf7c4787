/*
 * An empty class with no fields or methods.
 */
package com.cysanix.card.alarm.data;

public class WorldClockMinicardEnable
{
}

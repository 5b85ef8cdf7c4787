/*
 * Stand-in for the launcher's card framework (com.cysanix.cfw), the host program that loads this
 * plug-in: not rebuilt here. The framework's parsed network answer, known to the plug-in by type
 * only.
 */
package com.cysanix.cfw.old.lib.parser;

public class DataParser {
}

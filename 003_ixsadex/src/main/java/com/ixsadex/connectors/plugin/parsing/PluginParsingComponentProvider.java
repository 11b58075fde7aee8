package com.ixsadex.connectors.plugin.parsing;

/**
 * Gives a connector's fetch jobs the parsers of the host. The host only passes it on.
 */
public class PluginParsingComponentProvider {
}

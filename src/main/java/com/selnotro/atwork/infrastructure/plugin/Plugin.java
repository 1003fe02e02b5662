package com.selnotro.atwork.infrastructure.plugin;

/**
 * An optional module's contract; PluginRegistry keys each loaded plugin on its contract interface.
 */
public interface Plugin {
}

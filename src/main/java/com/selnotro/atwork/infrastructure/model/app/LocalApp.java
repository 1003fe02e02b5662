package com.selnotro.atwork.infrastructure.model.app;

/**
 * An app built into the client (the mail app); the screen that shows the grid handles it.
 */
public class LocalApp extends App {
}

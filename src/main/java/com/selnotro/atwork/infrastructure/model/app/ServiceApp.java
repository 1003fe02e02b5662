package com.selnotro.atwork.infrastructure.model.app;

/**
 * A service account: opening it opens its chat session.
 */
public class ServiceApp extends App {
}

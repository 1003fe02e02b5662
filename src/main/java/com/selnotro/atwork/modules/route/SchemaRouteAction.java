package com.selnotro.atwork.modules.route;

import java.io.Serializable;

/**
 * An action asked for from outside the app (a link or a share) that waits for the login to finish
 * before it opens its screen.
 */
public interface SchemaRouteAction extends Serializable {
}

/*
 * Stand-in for the push-notification service's environment setting (see GrowthPush).
 */
package com.growthpush.model;

public enum Environment {
	development, production
}

package com.tc.net.groups;

/**
 * The reaction of a striped cluster to a server whose stripe identity does not match; handed to the
 * stripe group manager.
 */
public class AAStripeIDMismatchNotificationProcessor {

}

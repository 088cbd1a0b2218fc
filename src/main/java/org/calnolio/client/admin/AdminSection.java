package org.calnolio.client.admin;

/** Top-level pages of the administration client. */
public enum AdminSection { SCHEDULE, LOOT, EVENTS, PRESENTATION }

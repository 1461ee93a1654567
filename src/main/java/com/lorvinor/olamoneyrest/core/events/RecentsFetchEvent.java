package com.lorvinor.olamoneyrest.core.events;

/**
 * Posted sticky once fresh recents are stored, so the screens that show recents reload them.
 */
public class RecentsFetchEvent {
}

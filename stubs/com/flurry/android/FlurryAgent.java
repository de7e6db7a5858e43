// Stand-in for Flurry analytics: no analytics server here. It keeps every logged event, as
// "name" or "name {key=value}", in events.
package com.flurry.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlurryAgent {

	public static final List<String> events = new ArrayList<>();

	public static void logEvent(String name) {
		events.add(name);
	}

	public static void logEvent(String name, Map<String, String> parameters) {
		events.add(name + " " + parameters);
	}
}

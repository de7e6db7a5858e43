/*
 * Empty marker interface with no methods; JobScheduler implements it.
 */
package lib.messaging.client.task.scheduler;

public interface JobMarker {}

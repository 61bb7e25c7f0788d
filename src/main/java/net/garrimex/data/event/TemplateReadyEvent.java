package net.garrimex.data.event;

/**
 * The help center's look (CommonConfig) was loaded or changed, so views restyle themselves.
 */
public class TemplateReadyEvent {
}

package com.jalrenor.pdn.tracker.client.model;

/**
 * The base of the tracker's JSON models.
 */
public abstract class BaseApiModel {
}

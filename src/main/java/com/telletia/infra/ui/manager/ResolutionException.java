package com.telletia.infra.ui.manager;

/**
 * Per application resolution exceptions handed to the resource manager (AppGenManager hook).
 * No exceptions are defined yet, so this only carries the type.
 */
public class ResolutionException {
}

package com.brinovik.modules.api;

/**
 * The modules (flash-pack) API. The present code calls none of its paths yet, so it declares none.
 */
public interface RestService {
}

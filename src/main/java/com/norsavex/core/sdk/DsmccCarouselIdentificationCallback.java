/*
 * Receives the result of a DSM-CC carousel ID check through one of two calls: same carousel or
 * other carousel.
 */
package com.norsavex.core.sdk;

/**
 * Callback interface for DSM-CC Carousel ID checking
 */
public interface DsmccCarouselIdentificationCallback {
    void notifySameCarousel();
    void notifyOtherCarousel();
}

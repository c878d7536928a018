package com.veltefen.idocr.core;

/**
 * A key (and its parameters) that a parameters generator produces.
 */
public interface KeyParameters {
}

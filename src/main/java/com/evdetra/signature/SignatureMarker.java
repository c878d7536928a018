package com.evdetra.signature;

/**
 * SignatureMarker 标记接口
 * 
 *
 */
public interface SignatureMarker {}

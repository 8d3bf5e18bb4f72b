/*
 * Kinds of video unit a FrameEntity can hold; TYPE_NULL means not yet set.
 */
package com.prinero.auvilink.harddecode;

public enum  FrameType {
    TYPE_NULL,
    TYPE_PSET,    // PSet
    TYPE_IDR,     // IDR Frame
    TYPE_4X,
    TYPE_2X,
    TYPE_0X
}

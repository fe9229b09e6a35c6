package com.library.model;

/**
 * Item of an AsymmetricGridView: how many columns and rows it spans (rows may be 0.5 for half
 * boxes), its wanted position and its priority text.
 */
public interface AsymmetricItem {
    double getColumnSpan();

    double getRowSpan();

    int getPosition();

    String getPriority();
}

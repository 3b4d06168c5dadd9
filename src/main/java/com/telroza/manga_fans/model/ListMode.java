package com.telroza.manga_fans.model;

/**
 * Layouts of the manga list: a plain list or a grid of small, normal or large cells.
 */
public enum ListMode {
    LIST, SMALL_GRID, NORMAL_GRID, LARGE_GRID
}

/*
 * Declares an empty class with no fields, methods or behavior of its own.
 */
package ru.zenrolix.folderplayer.v2;

public class Base {}

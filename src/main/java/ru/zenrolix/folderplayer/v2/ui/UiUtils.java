/*
 * Declares a class with no members, so it adds no behavior at all.
 */
package ru.zenrolix.folderplayer.v2.ui;

public class UiUtils {
}

/*
 * Empty final class that declares no members.
 */
package com.sollenia.android.Minesweeper.base;

public final class Constants
{
}

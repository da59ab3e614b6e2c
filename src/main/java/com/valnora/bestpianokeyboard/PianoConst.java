/*
 * Declares an interface that has no members of its own.
 */
package com.valnora.bestpianokeyboard;

public interface PianoConst {
}

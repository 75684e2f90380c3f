/*
 * One animated particle: a normalized position and a pixel radius.
 */
package com.sollenia.android.Minesweeper.base;

class Particle
{
    final ParticleView view;
    public float x;
    public float y;
    public float radius;

    Particle(ParticleView view)
    {
        this.view = view;
    }
}

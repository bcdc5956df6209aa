package com.gallaria.uc;

public final class R
{
    private R() {}  // Prevent instantiation of this class with no instance members.
}

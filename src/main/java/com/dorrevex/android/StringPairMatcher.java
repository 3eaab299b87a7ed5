package com.dorrevex.android;

/**
 * Takes two strings and decides whether they count as a match.
 */
public
interface StringPairMatcher {

boolean matches(String s, String t);

}

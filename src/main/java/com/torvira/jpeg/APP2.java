/*
 * Declares an empty class; MPO keeps one alongside its APP1.
 */
package com.torvira.jpeg;

class APP2
{
}

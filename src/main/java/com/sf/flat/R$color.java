/*
 * Empty resource holder; the private constructor prevents any instance.
 */
package com.sf.flat;

public final class R$color
{
  private R$color()
  {
  }
}

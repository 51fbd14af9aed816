/*
 * Abstract base with no members of its own; subclasses supply every Transfer method.
 */
package com.sf.flat.download;

public abstract class BaseDownloader implements  Transfer{

}

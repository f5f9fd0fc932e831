/*
 * Layout kinds returned by MetaData.getRenditionLayout: fixed for pre-paginated books, reflowable
 * otherwise.
 */
package net.telvirio.epub;

public enum EpubRenditionLayout {
	Reflowable,
	FixedLayout
}

/*
 * Declares an empty public class with no fields or methods.
 */
package net.calmera.bookend.socialdrm;

public class ContentsParam {
}

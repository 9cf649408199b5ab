/*
 * Empty model class with no fields or methods.
 */
package com.github.angads25.picture.models;

public class DocViewItem {
}

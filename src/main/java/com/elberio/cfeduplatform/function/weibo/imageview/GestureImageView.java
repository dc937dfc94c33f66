/*
 * Holds no fields or methods; the class body is empty.
 */
package com.elberio.cfeduplatform.function.weibo.imageview;

public class GestureImageView {
}

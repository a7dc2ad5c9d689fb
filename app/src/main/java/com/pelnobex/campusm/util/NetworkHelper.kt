package com.pelnobex.campusm.util

import org.dom4j.Element

object NetworkHelper {
    /** Adds to parent a child element of that name holding the text. */
    fun createdom4jElementWithContent(parent: Element, name: String?, text: String?): Element =
        parent.addElement(name).addText(text.orEmpty())
}

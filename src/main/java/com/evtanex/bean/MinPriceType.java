/*
 * Gson matches a price entry's type text to these constant names exactly.
 */
package com.evtanex.bean;

enum MinPriceType {
    clothes, shoes
}

package com.es.exchange.view;

/** The view holding ExchangeViewManager's content; only its field's type, nothing reads it. */
class ContentHolder {
}

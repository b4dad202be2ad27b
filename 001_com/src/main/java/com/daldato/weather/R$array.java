package com.daldato.weather;

public final class R$array {
}

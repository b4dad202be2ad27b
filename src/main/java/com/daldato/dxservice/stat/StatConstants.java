package com.daldato.dxservice.stat;

final class StatConstants {

    static final String CRASH = "crash";
}

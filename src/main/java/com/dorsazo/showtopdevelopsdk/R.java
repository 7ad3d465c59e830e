package com.dorsazo.showtopdevelopsdk;

public final class R {
    private R() {
    }
}

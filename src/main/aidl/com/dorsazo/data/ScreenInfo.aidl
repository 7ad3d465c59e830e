package com.dorsazo.data;

parcelable ScreenInfo;

package com.dorsazo.data;

parcelable ScreenFetchState;

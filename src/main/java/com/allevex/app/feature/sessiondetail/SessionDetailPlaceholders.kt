package com.allevex.app.feature.sessiondetail

// Declaration the app shell names; the [detail] issue replaces this file.
class SessionDetailController

package com.allevex.app.api

// Placeholders; the [api] issue replaces this file.
class AuthMeResponse
class AuthConfigResponse
class EmailCodeResponse

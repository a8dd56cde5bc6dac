package com.allevex.app.feature.files

// Declaration the app shell names; the [files] issue replaces this file.
class FilesController

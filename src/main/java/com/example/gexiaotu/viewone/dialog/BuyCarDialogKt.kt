/*
 * Holds the bundle keys that BuyCarDialog uses in this package.
 */
@file:JvmName("BuyCarDialogKt")

package com.example.gexiaotu.viewone.dialog

internal const val ARGS_name = "dialog_model"

internal const val ARGS_type = "dialog_type"

package com.alveza.datasdk.model

/**
 * What SpareUrlService parses; nothing reads its fields.
 */
class IpModel

// Stand-in for EasyFloat's show pattern (com.lzf.easyfloat.enums.ShowPattern): ALL_TIME keeps the
// float over every app.
package com.lzf.easyfloat.enums

enum class ShowPattern {
    ALL_TIME
}

package com.valmevex.radio1.models

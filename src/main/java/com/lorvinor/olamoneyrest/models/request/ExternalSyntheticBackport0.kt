package com.lorvinor.olamoneyrest.models.request

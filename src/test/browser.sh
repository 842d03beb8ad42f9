#!/bin/sh
# Stands in for the web browser in the tests: records the page it is asked to open.
echo "$1" >> "$BROWSER_LOG"

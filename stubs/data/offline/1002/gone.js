var gone = 0;

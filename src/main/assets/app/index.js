// Placeholder home script: the game itself is not part of this repository.
console.log("home placeholder");
